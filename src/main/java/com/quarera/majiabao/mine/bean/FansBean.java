package com.quarera.majiabao.mine.bean;

/**
 * One row of the follows or fans list; id and uid both name the other user.
 */
public class FansBean {
    private String id;
    private String uid;
    private String nickname;
    private String avatar;
    private String text_signature;

    public String getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getText_signature() {
        return text_signature;
    }
}
