package cn.sh.company.jianrenwang.module.reponse;

public class LeftMenu {
    private String name;

    public String getName() {
        return name;
    }
}
