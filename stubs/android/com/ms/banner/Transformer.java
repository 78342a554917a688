// Stand-in for the com.ms.banner library written for this project: the page-turn style passed to
// Banner (only the plain page change).
package com.ms.banner;

public enum Transformer {
    Default
}
