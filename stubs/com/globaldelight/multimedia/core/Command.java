// Stand-in for the maker's media library (com.globaldelight.multimedia.core.Command).
package com.globaldelight.multimedia.core;

/** Stand-in: holder of the arguments of a renderer command. */
public class Command {

    public static class Args {
        public Object object;
        public long param;
    }
}
