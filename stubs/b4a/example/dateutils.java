// Stand-in for the B4A code module DateUtils (b4a.example.dateutils): the period between two dates.
package b4a.example;

import anywheresoftware.b4a.BA;

public class dateutils {
    public static class _period {
        public int Days;
    }

    /** The whole days from the first ticks to the second. */
    public static _period _periodbetweenindays(BA ba, long start, long end) {
        _period p = new _period();
        p.Days = (int) ((end - start) / 86400000L);
        return p;
    }
}
