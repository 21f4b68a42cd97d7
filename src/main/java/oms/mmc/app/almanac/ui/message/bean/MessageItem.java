/*
 * Holds one system message: id, type, title, text, creation timestamp, url and read flag, plus an
 * Extra carrying the action code and content that MessageActionDispatcher switches on. Plain
 * getters and setters carry the data, and toString on both classes prints every field, which the
 * dispatcher logs before acting.
 */
package oms.mmc.app.almanac.ui.message.bean;

import java.io.Serializable;

/**
 * 消息实体
 *
 *
 */
public class MessageItem implements Serializable {
    private int id;
    private int type;
    private String title;
    private String content;
    /**
     * The list passes this straight to DateUtils.formatTimestamp with the pattern "yyyy-MM-dd
     * HH:mm".
     */
    private long create_at;
    private String url;
    /**
     * 是否阅读的标记，1=是，0=否
     */
    private int is_read;

    /**
     * handleMessage calls getExtra() without a null check, so any message that can be clicked
     * needs a non-null Extra.
     */
    private Extra extra; //附加数据

    public String getContent() {
        return content;
    }

    public long getCreate_at() {
        return create_at;
    }

    public Extra getExtra() {
        return extra;
    }

    public int getId() {
        return id;
    }

    public int getIs_read() {
        return is_read;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static class Extra {
        /**
         * Action code; the dispatcher acts only on values 101 to 110.
         */
        private int action;

        /**
         * Payload whose meaning depends on the action: a url for 102, a package name for 103, app
         * info JSON for 106, a module route for 110.
         */
        private String actionContent;

        public Extra() {
        }

        public Extra(int action, String actionContent) {
            this.action = action;
            this.actionContent = actionContent;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setActionContent(String actionContent) {
            this.actionContent = actionContent;
        }

        public String getActionContent() {
            return actionContent;
        }

        @Override
        public String toString() {
            return "Extra{" +
                    "action=" + action +
                    ", actionContent='" + actionContent + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MessageItem{" +
                "id=" + id +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", create_at=" + create_at +
                ", url='" + url + '\'' +
                ", is_read=" + is_read +
                ", extra=" + extra +
                '}';
    }

}
