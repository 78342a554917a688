/*
 * Plain holder for one nearby user, with every field as a String, including age and the flags.
 * Only is_attention has a setter, so a follow toggle can update the bean in place while the other
 * fields stay as loaded.
 */
package com.quarera.majiabao.nearby.bean;

/**
 * A nearby user; is_attention is "1" when followed.
 */
public class NearbyBean {
    private String uid;
    private String nickname;
    private String avatar;
    /**
     * The adapters in this package read "1" as man and every other value as woman.
     */
    private String sex;
    private String age;
    private String city;
    private String is_attention;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public String getIs_attention() {
        return is_attention;
    }

    public void setIs_attention(String is_attention) {
        this.is_attention = is_attention;
    }
}
