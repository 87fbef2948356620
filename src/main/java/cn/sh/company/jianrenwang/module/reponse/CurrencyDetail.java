package cn.sh.company.jianrenwang.module.reponse;

public class CurrencyDetail {
    private String createTime;
    private int currency;
    private int totalCurrency;
    private String memo;

    public String getCreateTime() {
        return createTime;
    }

    public int getCurrency() {
        return currency;
    }

    public int getTotalCurrency() {
        return totalCurrency;
    }

    public String getMemo() {
        return memo;
    }
}
