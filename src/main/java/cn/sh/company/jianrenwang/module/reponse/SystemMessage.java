package cn.sh.company.jianrenwang.module.reponse;

public class SystemMessage {
    private int id;
    private int cId;
    private String nickname;
    private String headerImage;
    private int sex;
    private int isVerified;
    private String content;
    private long createTime;
    private int isRead;

    public int getId() {
        return id;
    }

    public int getCId() {
        return cId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public int getSex() {
        return sex;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
