/*
 * Serializable holder for one moment as the server describes it. The class offers getters only, so
 * its fields can be filled only by reflection-based parsing, and every field, counts included, is
 * a string.
 */
package com.quarera.majiabao.bean;

import java.util.List;
import java.io.Serializable;

/**
 * A moment: a video with its author, counts and comments.
 */
public class MapVideoBean implements Serializable {
    private String id;
    private String uid;
    private String nickname;
    private String avatar;
    private String sex;
    private String age;
    private String content;
    private String video_url;
    /**
     * Counts and the liked flag arrive as strings, so callers convert them before any arithmetic
     * or comparison.
     */
    private String love_count;
    private String comment_num;
    private String is_love;
    private List<CommentBean> comment;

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

    public String getSex() {
        return sex;
    }

    public String getAge() {
        return age;
    }

    public String getContent() {
        return content;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getLove_count() {
        return love_count;
    }

    public String getComment_num() {
        return comment_num;
    }

    public String getIs_love() {
        return is_love;
    }

    public List<CommentBean> getComment() {
        return comment;
    }

    /**
     * One comment as the comment list shows it: author name, avatar address and text. It is
     * Serializable like the enclosing moment, so the comment list goes along whenever the moment
     * is serialized.
     */
    public static class CommentBean implements Serializable {
        private String nickname;
        private String avatar;
        private String content;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }
    }
}
