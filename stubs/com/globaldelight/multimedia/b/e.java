// Stand-in for an opaque type of the maker's media library (com.globaldelight.multimedia.b.e).
package com.globaldelight.multimedia.b;

/** Stand-in: the library's decoder context; callers only pass it on. */
public class e {
}
