// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse.internal.entity), not served by any registry.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
    }
}
