/*
 * Holds only a nested class of seven int constants, s1 to s7, with consecutive values and no
 * logic.
 */
package com.google.android.gms.ads.c;

public final class a_2 {
    public static final class a_3 {
        public static final int s1 = 2131558629;
        public static final int s2 = 2131558630;
        public static final int s3 = 2131558631;
        public static final int s4 = 2131558632;
        public static final int s5 = 2131558633;
        public static final int s6 = 2131558634;
        public static final int s7 = 2131558635;
    }
}
