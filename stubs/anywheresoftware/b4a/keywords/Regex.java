// Stand-in for B4A's Regex keywords, on java.util.regex.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
    public static MatcherWrapper Matcher(String pattern, String text) {
        MatcherWrapper m = new MatcherWrapper();
        m.matcher = Pattern.compile(pattern).matcher(text);
        return m;
    }

    public static class MatcherWrapper {
        private java.util.regex.Matcher matcher;

        public boolean Find() {
            return matcher.find();
        }

        public String getMatch() {
            return matcher.group();
        }
    }
}
