// Stand-in for Matisse's ImageEngine (com.zhihu.matisse.engine), not served by any registry: the framework picker calls no member.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
