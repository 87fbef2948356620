package cn.sh.company.jianrenwang.module.event;

public class WXBind {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
