// Stand-in for the core push SDK's cache keys (the core can't be had here): a name, and the value
// that Sp stores or answers when nothing is stored.
package cn.jpush.android.cache;

public class Key {
    final String name;
    String value;

    private Key(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static Key ThirdPush_ClearFlag() {
        return new Key("ThirdPush_ClearFlag", "");
    }

    public Key set(String value) {
        this.value = value;
        return this;
    }
}
