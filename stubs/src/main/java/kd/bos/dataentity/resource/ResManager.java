/*
 * 平台的替身（stand-in）：多语言资源。替身只有中文：返回所给的文本，有参数时按 String.format 填入。
 */
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * key and module are ignored here, so the given text always comes back; the platform uses them
     * to find the text for the current language.
     */
    public static String loadKDString(String text, String key, String module, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
