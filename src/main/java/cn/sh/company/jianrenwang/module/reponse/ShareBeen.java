package cn.sh.company.jianrenwang.module.reponse;

public class ShareBeen {
}
