// Stand-in for the user of 4399's operate center, a sign-in and billing service that is not to be
// had here. An empty User, with empty texts, stands for no signed-in account.
package cn.m4399.operate;

public class User {
    private final String uid;
    private final String state;
    private final String name;
    private final String nick;

    User() {
        this("", "", "", "");
    }

    User(String uid, String state, String name, String nick) {
        this.uid = uid;
        this.state = state;
        this.name = name;
        this.nick = nick;
    }

    public String getUid() {
        return uid;
    }

    public String getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    @Override
    public String toString() {
        return "User{uid=" + uid + ", name=" + name + ", nick=" + nick + ", state=" + state + "}";
    }
}
