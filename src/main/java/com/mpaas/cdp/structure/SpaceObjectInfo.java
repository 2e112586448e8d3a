package com.mpaas.cdp.structure;

import java.util.List;
import java.util.Map;

/**
 * One ad shown in a space: its content (image or Lottie url), where a tap leads, the skip text
 * colour, its behaviours and extra business settings.
 */
public class SpaceObjectInfo {
    public String objectId;
    public String contentType;
    public String hrefUrl;
    public String actionUrl;
    public String textColor;
    public List<SpaceObjectBehavior> behaviors;
    public Map<String, String> bizExtInfo;

    public String getHrefUrl() {
        return hrefUrl;
    }

    /**
     * The business setting under key, or def when the object or the setting is missing.
     */
    public static String bizExtInfo(SpaceObjectInfo info, String key, String def) {
        if (info == null || info.bizExtInfo == null || !info.bizExtInfo.containsKey(key)) {
            return def;
        }
        return info.bizExtInfo.get(key);
    }
}
