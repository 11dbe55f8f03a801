package com.star.taxbaby.emoji;

/**
 * One cell of the face panel: the drawable shown and the text code it stands for, e.g. "[微笑]".
 * An empty code marks a blank cell.
 */
public class MsgEmojiModle {

    private int id;
    private String character;

    public MsgEmojiModle(int id, String character) {
        this.id = id;
        this.character = character;
    }

    public int getId() {
        return id;
    }

    public String getCharacter() {
        return character;
    }
}
