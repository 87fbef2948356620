package cn.sh.company.jianrenwang.utils;

import com.zhihu.matisse.engine.ImageEngine;

// Handed to Matisse's imageEngine; the picker stand-in loads no thumbnails, so it has no members.
public class Glide4Engine implements ImageEngine {
}
