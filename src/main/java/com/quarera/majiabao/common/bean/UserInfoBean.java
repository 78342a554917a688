/*
 * Getter-only holder for a user's profile, filled by reflection-based parsing of the server's
 * data. Every field, counts included, is a string.
 */
package com.quarera.majiabao.common.bean;

/**
 * A user's profile as the server gives it.
 */
public class UserInfoBean {
    /**
     * Fields are named as in the server's keys, with underscores, so a renamed field would no
     * longer be filled by name-based parsing.
     */
    private String uid;
    private String nickname;
    private String avatar;
    private String page_cover;
    private String sex;
    private String age;
    private String text_signature;
    private String city;
    private String hobby;
    private String profession;
    /**
     * Following and follower counts come as text, so convert them before comparing or adding.
     */
    private String attention_count;
    private String fans_count;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPage_cover() {
        return page_cover;
    }

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getText_signature() {
        return text_signature;
    }

    public String getCity() {
        return city;
    }

    public String getHobby() {
        return hobby;
    }

    public String getProfession() {
        return profession;
    }

    public String getAttention_count() {
        return attention_count;
    }

    public String getFans_count() {
        return fans_count;
    }
}
