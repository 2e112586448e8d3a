package com.mpaas.opensdk.fatbundle.api;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int auth = 2131296365;
        public static final int cancel = 2131296451;
        public static final int layout = 2131296961;
        public static final int progress = 2131297191;

        private id() {
        }
    }

    public static final class string {
        public static final int auth_loading = 2131624012;
        public static final int cancel = 2131624033;
        public static final int stay_here = 2131624751;
        public static final int timeout = 2131624796;
        public static final int trade_download = 2131624828;
        public static final int trade_forbid_content = 2131624829;
        public static final int trade_forbid_title = 2131624830;

        private string() {
        }
    }

    public static final class drawable {
        public static final int cancel = 2131230888;

        private drawable() {
        }
    }

    public static final class layout {
        public static final int activity_mp_auth = 2131427375;

        private layout() {
        }
    }
}
