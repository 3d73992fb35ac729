/*
 * 平台的替身（stand-in）：日志工厂。安静的小日志：info 不输出，error 写到标准错误。
 */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        String name = clazz.getSimpleName();
        return new Log() {
            @Override
            public void info(String msg, Object... args) {
            }

            @Override
            public void error(String msg, Object... args) {
                print("ERROR", msg, args);
            }

            @Override
            public void error(Throwable t) {
                print("ERROR", String.valueOf(t));
            }

            @Override
            public void error(String msg, Throwable t) {
                print("ERROR", msg + " " + t);
            }

            private void print(String level, String msg, Object... args) {
                for (Object a : args) {
                    msg = msg.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(a)));
                }
                System.err.println(level + " " + name + ": " + msg);
            }
        };
    }
}
