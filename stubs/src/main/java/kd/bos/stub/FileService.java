/*
 * 平台的替身（stand-in）内部：文件服务。文件的字节留在内存里，按路径存取；上传的临时文件另放一处，
 * 由 AttachmentServiceHelper.saveTempToFileService 移进文件服务。
 */
package kd.bos.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FileService {

    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final Map<String, byte[]> TEMP = new HashMap<>();

    private FileService() {
    }

    /** 放一个上传的临时文件，返回它的临时 URL */
    public static synchronized String putTemp(String name, byte[] bytes) {
        String url = "tempfile/" + UUID.randomUUID() + "/" + name;
        TEMP.put(url, bytes.clone());
        return url;
    }

    /** 取走临时文件，没有时为 null */
    public static synchronized byte[] takeTemp(String url) {
        return TEMP.remove(url);
    }

    public static synchronized void put(String path, byte[] bytes) {
        FILES.put(path, bytes.clone());
    }

    public static synchronized byte[] get(String path) {
        byte[] b = FILES.get(path);
        return b == null ? null : b.clone();
    }

    public static synchronized boolean exists(String path) {
        return FILES.containsKey(path);
    }

    public static synchronized void clear() {
        FILES.clear();
        TEMP.clear();
    }
}
