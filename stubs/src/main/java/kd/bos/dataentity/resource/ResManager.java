// Stand-in of the host platform: gives the text as written, with {0}-style arguments filled.
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * The resourceId and project are ignored here; the platform uses them to look up the text in
     * the user's language, and falls back to the text as written.
     */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        String result = text;
        for (int i = 0; args != null && i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
