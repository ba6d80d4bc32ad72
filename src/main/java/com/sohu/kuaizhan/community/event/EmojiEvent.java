/*
 * Pairs an emoji code with an int type; the constructor takes the type first, then the code.
 */
package com.sohu.kuaizhan.community.event;

/**
 * Function: 表情选择事件
 */
public class EmojiEvent {
    public String emojiCode;
    public int emojiType;
    public EmojiEvent(int emojiType, String emojiCode) {
        this.emojiCode = emojiCode;
        this.emojiType = emojiType;
    }
}
