package top.zibin.luban;

/** Stand-in for the image compressor's filter: true when the file at path is to be compressed. */
public interface CompressionPredicate {
    boolean apply(String path);
}
