/*
 * Checks how MainActivity connects the chat kit and Unity. Each test either calls an activity
 * method and reads the ChatParam that ChatKit.params holds under the kit method's name, or fires
 * the ChatBack kept in ChatKit.backs to act as a server answer and reads what reached Unity
 * through the ActivityCase helpers. Return values preset in ChatKit.results are removed or cleared
 * in finally blocks, because these maps are static and a value left behind would reach later
 * tests. Messages with several fields are compared against j(), which joins them with SEP.
 */
package com.lanriren.union;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatKit;
import com.lanvelor.chat.sdk.kit.ChatParam;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

public class ChatTest extends ActivityCase {
    /** A param from key/value pairs: text values by put, others by putObj. */
    static ChatParam p(Object... kv) {
        ChatParam p = new ChatParam();
        // Pairs are read two at a time, so an odd argument count runs past the end on the last
        // key. Lists and nested params go through putObj, so p("status","recv","msgs",list) stores
        // status as text and msgs as an object.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof String) p.put((String) kv[i], (String) kv[i + 1]);
            else p.putObj((String) kv[i], kv[i + 1]);
        }
        return p;
    }

    /** Plays the server: answers through the back kept under the method, with message "m". */
    static void back(String method, int code, ChatParam data) {
        // Throws NullPointerException if no back is kept under that method, so each test relies on
        // the activity having registered it at start or in the call just before.
        ChatKit.backs.get(method).onBack(code, "m", data);
    }

    static ChatParam got(String method) {
        return ChatKit.params.get(method);
    }

    /** The text values of the last param of a method, each followed by a comma. */
    static String vals(String method, String... keys) {
        StringBuilder b = new StringBuilder();
        // A missing key appends "null", which lets profile check that remarkname was not sent.
        for (String k : keys) b.append(got(method).get(k)).append(',');
        return b.toString();
    }

    static String j(String... fields) {
        return String.join(SEP, fields);
    }

    /** Every log line in order, a Unity line without its object, each followed by "|". */
    static String seq() {
        StringBuilder b = new StringBuilder();
        // The regex drops everything up to the first tab, which strips the object name from a
        // Unity line ("obj\tMethod\tmsg" becomes "Method\tmsg"). A line with no tab is kept whole.
        for (ShadowLog.LogItem i : ShadowLog.getLogs()) b.append(i.msg.replaceFirst("^[^\t]*\t", "")).append('|');
        return b.toString();
    }

    @Test
    public void events() {
        // Triples of kit observer, status value and the Unity method it must reach. Each answer
        // carries the message "m", and that is what gets forwarded. The connection failure status
        // is the upper-case "FAIL".
        String[] c = {"observeLoginChange", "succ", "ChatLoginSuccess", "observeLoginChange", "fail", "ChatLoginFail",
                "observeLoginChange", "break", "ChatDisconnect", "observeLoginChange", "login_other_place", "ChatKick",
                "observeConnStatus", "succ", "ChatConnectSuccess", "observeConnStatus", "FAIL", "ChatConnectFail",
                "observeConnStatus", "break", "ChatConnectBreak"};
        for (int i = 0; i < c.length; i += 3) {
            back(c[i], 1, p("status", c[i + 1]));
            // The first argument labels a failure with the expected Unity method.
            assertEquals(c[i + 2], "m", last(c[i + 2]));
        }
        // The second message lacks toid, fromName and content. The expected last ChatReceiveMsg
        // holds only the first message's four fields, so nothing is expected to follow for the
        // incomplete one.
        back("observeMsgChange", 1, p("status", "recv", "msgs",
                asList(p("fromId", "a", "toid", "b", "fromName", "c", "content", "d"), p("fromId", "x"))));
        assertEquals(j("a", "b", "c", "d"), last("ChatReceiveMsg"));
        // An empty sent list still produces one ChatSendMsg, with empty text.
        back("observeMsgChange", 1, p("status", "send", "msgs", new ArrayList<ChatParam>()));
        assertEquals("", last("ChatSendMsg"));
    }

    @Test
    public void uiListener() {
        back("setUIListener", 1, p("action", "press_back"));
        // Pressing back is expected to hide the chat UI while keeping its cache, and then send
        // ChatClickBack, in that order.
        assertTrue(seq().contains("invoke hideChatUIKeepCache|ChatClickBack\t|"));
        back("setUIListener", 1, p("action", "on_show_chat_ui"));
        // Showing the chat UI sends OpenSDKPanel and then ChatShowUI, both with empty messages.
        assertTrue(seq().contains("OpenSDKPanel\t|ChatShowUI\t|"));
        // The user's kv is JSON whose guild field is itself a JSON string, so the id "g7" is
        // decoded in two passes.
        String guild = "{\"guild\":\"{\\\"id\\\":\\\"g7\\\"}\"}";
        back("setUIListener", 1, p("action", "click_user_head_apply_join_guild", "user", p("kv", guild)));
        assertEquals("g7", last("ChatClickJoinGuildHead"));
        // A kv that is not JSON, such as "{bad", still sends a message, an empty one, rather than
        // none.
        back("setUIListener", 1, p("action", "click_user_head_apply_join_guild", "user", p("kv", "{bad")));
        assertEquals(asList("g7", ""), sent("ChatClickJoinGuildHead"));
        // Clickable message fields reach Unity in the order uuid, msgid, idx, ext.
        back("setUIListener", 1, p("action", "click_msg_clickable", "uuid", "u", "msgid", "i", "idx", "2", "ext", "e"));
        assertEquals(j("u", "i", "2", "e"), last("ChatClickMsg"));
    }

    @Test
    public void socialListener() {
        // One user param is shared by every action, and each action sends a different subset of
        // its fields.
        ChatParam f = p("uuid", "f", "nick", "n", "avatar", "a", "sex", "1");
        // Triples of social action, Unity method and expected message. Follow and head clicks send
        // only the uuid, and the nickname change also sends sex.
        String[] c = {"social_click_follow", "SocialFollow", "f", "social_click_user_head", "SocialClickUserHead", "f",
                "social_click_chat_to", "SocialChatTo", j("f", "n"),
                "social_find_friend_page_click_share_to", "SocialFindFriendPageClickShare", j("f", "n"),
                "social_update_user_avatar", "SocialChangeAvatar", j("f", "a"),
                "social_update_user_nick", "SocialChangeNick", j("f", "n", "1")};
        for (int i = 0; i < c.length; i += 3) {
            back("setSocialUIListener", 1, p("action", c[i], "user", f));
            assertEquals(c[i + 1], c[i + 2], last(c[i + 1]));
        }
    }

    @Test
    public void screens() {
        // Each show or hide call is expected to hand the activity itself to the kit under the key
        // "activity". The loop below checks this for eleven kit methods.
        activity.ShowChatUI("showChatUI");
        activity.ShowTempChatUI("world", "c1", "T");
        activity.ShowChatChannelUI("guild");
        activity.ShowChatDanmuUI();
        activity.CloseChatDanmuUI();
        activity.HideTempChatUI();
        activity.ShowMainPage("u");
        activity.HideMainPage();
        activity.ShowSocialMainPage();
        activity.HideSocialMainPage();
        activity.ShowRelationPage("v");
        activity.HideChatUI();
        activity.HideChatUIKeepCache();
        activity.ShowAddFriendBtn(false);
        for (String m : ("showChatUI showChannelTempChatUI showChannelChatUI showDanmaku hideDanmaku "
                + "hideChannelTempChatUI showHomePage hideHomePage showSocialPage hideSocialPage showRelationPage").split(" ")) {
            // assertSame requires the very instance, not an equal one.
            assertSame(m, activity, got(m).getObj("activity"));
        }
        ChatParam t = got("showChannelTempChatUI");
        assertEquals(asList("world", "c1", "T", "guild"), asList(t.getObj("channelType"), t.getObj("channelId"),
                t.getObj("title"), got("showChannelChatUI").getObj("channelType")));
        // Concatenated vals output: the home page uuid u, the relation page uuid v, then the
        // add-friend flag false.
        assertEquals("u,v,false,", vals("showHomePage", "uuid") + vals("showRelationPage", "uuid")
                + vals("setUIConfig", "show_add_friend_button"));
        // HideChatUI, HideChatUIKeepCache and ShowAddFriendBtn are checked by the order of the
        // last three ChatKit log lines.
        assertTrue(logs("ChatKit").endsWith("invoke hideChatUI\ninvoke hideChatUIKeepCache\ninvoke setUIConfig\n"));
        activity.ShowAddFriendBtn(true);
        // With true, the show_add_friend_button key is left unset in the config param.
        assertNull(got("setUIConfig").get("show_add_friend_button"));
    }

    @Test
    public void channels() {
        // A join sends id, name and type. A success answer with an empty param still reports the
        // type given at join, while a failure reports the type from the answer's data.
        activity.JoinChatChannel("c1", "Guild", "guild");
        assertEquals("c1,Guild,guild,", vals("joinChannel", "channelId", "channelName", "channelType"));
        back("joinChannel", 1, p());
        assertEquals("guild", last("ChatJoinChannelSuccess"));
        back("joinChannel", 0, p("channelType", "world"));
        assertEquals("world", last("ChatJoinChannelFail"));
        activity.QuitChatChannel("c1");
        activity.RenameChatChannel("c2", "New");
        assertEquals("c1,c2,New,", vals("exitChannel", "channelId") + vals("changeChannelName", "channelId", "channelName"));
    }

    @Test
    public void clickableMessages() {
        String[] keys = {"tag", "toId", "chatType", "subType", "desc", "btnText", "ext"};
        // A preset result for sendMsgClickable becomes the return value. It is removed in finally
        // so later calls get the default.
        ChatKit.results.put("sendMsgClickable", "id9");
        try {
            assertEquals("id9", activity.SendChatClickBtn("t", "r", "ty", "ti", "co", "ex", "kv", false));
        } finally {
            ChatKit.results.remove("sendMsgClickable");
        }
        assertEquals("t,r,ty,ti,co,ex,kv,", vals("sendMsgClickable", keys));
        ChatParam q = got("sendMsgClickable");
        // The clickable message must span exactly 60000 ms, one minute, between its local start
        // and end times.
        assertEquals(60000, Long.parseLong(q.get("endTimeLocal")) - Long.parseLong(q.get("startTimeLocal")));
        back("sendMsgClickable", 1, p("msgId", "id9"));
        assertEquals("id9", last("ChatSendClickMsgSuccess"));
        // A failure answer with null data reports the answer's message "m".
        back("sendMsgClickable", 0, null);
        assertEquals("m", last("ChatSendClickMsgFail"));
        // With the last flag true, the button is expected to go through saveMsgClickable instead.
        activity.SendChatClickBtn("t", "r", "ty", "ti", "co", "ex", "kv", true);
        assertTrue(logs("ChatKit").endsWith("invoke saveMsgClickable\n"));
        // SaveChatClickBtn returns non-null even with no preset result, and its success answer
        // reuses ChatSendClickMsgSuccess.
        assertNotNull(activity.SaveChatClickBtn("t2", "r", "ty", "ti", "co", "ex", "kv"));
        assertEquals("t2,r,ty,ti,co,ex,kv,", vals("saveMsgClickable", keys));
        back("saveMsgClickable", 1, p("msgId", "id8"));
        assertEquals("id8", last("ChatSendClickMsgSuccess"));
        activity.EnableChatClickBtn("id9", true, "off");
        // The first call's three values are read before the second call replaces the param. The
        // boolean passes through unchanged as disable: true, then false.
        String on = vals("sendMsgClickableDisable", "msgId", "disable", "disabletext");
        activity.EnableChatClickBtn("id9", false, "");
        assertEquals("id9,true,off,false,", on + vals("sendMsgClickableDisable", "disable"));
    }

    @Test
    public void chatSignInAndPrivateChat() {
        // The nine arguments land under the keys listed in vals, and the role name "Rolf" is
        // reused as nick.
        activity.LoginChatServer("u1", "uu", 7, "Rolf", 3, "auth", "av", 1, "addr");
        assertEquals("u1,7,Rolf,3,auth,uu,Rolf,av,1,addr,", vals("login", "uid", "roleId", "roleName", "serverId",
                "oauthData", "uuid", "nick", "avatar", "sex", "addr"));
        activity.StartPrivateChat("uu");
        assertEquals("uu,", vals("chatTo", "uuid"));
        assertSame(activity, got("chatTo").getObj("activity"));
    }

    @Test
    public void unread() {
        // With no global-notify flag, the result follows the total count (3 gives true). With
        // isOpenGlobalMsgNotify true, it follows the raw count (0 gives false, 2 gives true).
        try {
            ChatKit.results.put("getTotalUnreadCount", 3);
            ChatKit.results.put("getTotalUnreadCountRaw", 0);
            assertEquals(3, activity.GetChatUnReadCnt());
            assertEquals(0, activity.GetChatUnReadCntRaw());
            assertTrue(activity.GetHasChatUnRead());
            ChatKit.results.put("isOpenGlobalMsgNotify", true);
            assertFalse(activity.GetHasChatUnRead());
            ChatKit.results.put("getTotalUnreadCountRaw", 2);
            assertTrue(activity.GetHasChatUnRead());
            // Null counts are expected to read as 0.
            ChatKit.results.put("getTotalUnreadCount", null);
            ChatKit.results.put("getTotalUnreadCountRaw", null);
            assertEquals(0, activity.GetChatUnReadCnt());
            assertEquals(0, activity.GetChatUnReadCntRaw());
        } finally {
            // clear removes every preset result, including the notify flag.
            ChatKit.results.clear();
        }
    }

    @Test
    public void randomName() {
        // The one-element array lets the lambda record the setter's answer.
        String[] answer = {null};
        ChatBack setter = (code, msg, data) -> answer[0] = code + data.get("name");
        ((ChatBack) got("setProvider").getObj("randomNameProvider")).onBack(1, "", p("action", "randomNameSetter",
                "randomNameSetter", setter, "randomNameSetterUser", p("sex", "2")));
        // Asking for a random name sends the requested sex "2" to Unity. SetRandomName then
        // answers the kept setter with code 1 once the looper runs, which is why idle follows.
        assertEquals("2", last("SocialRandomName"));
        activity.SetRandomName("Bob");
        idle();
        assertEquals("1Bob", answer[0]);
    }

    @Test
    public void profile() {
        for (String a : new String[] {"social_find_friend_page_click_share_to", "social_update_user_avatar",
                "social_update_user_nick"}) {
            // A fresh user on each pass. Afterward its nick must still be "n", so the profile
            // update must not write into the user received earlier, and its remarkname must not be
            // sent.
            ChatParam f = p("uuid", "f", "nick", "n", "remarkname", "r");
            back("setSocialUIListener", 1, p("action", a, "user", f));
            activity.UpdateSocialInfo("me", "Me", 2, "me.png", 9, "here");
            assertEquals(a, "me,Me,2,me.png,9,here,null,", vals("updateUserInfo", "uuid", "nick", "sex", "avatar",
                    "level", "addr", "remarkname"));
            assertEquals("n", f.get("nick"));
        }
    }

    @Test
    public void relationsPhotosRanksBlacklist() {
        activity.GetSocialRelationship(2, "friend");
        // Page and relation type are sent as text.
        assertEquals("2,friend,", vals("fetchRelationList", "page", "relationType"));
        back("fetchRelationList", 1, p("list", asList(p("uuid", "a", "nick", "b", "avatar", "c", "sex", "1",
                "isOnline", "on", "kv", "{\"world_rank\":\"5\",\"trophy\":\"9\"}", "level", "3", "remarkname", "r"),
                p("uuid", "x", "kv", "bad"))));
        // Each relation entry adds nine fields after page and type: uuid, nick, avatar, sex,
        // isOnline, world_rank and trophy from the kv JSON, level and remarkname. Missing values
        // give "null", and a kv that is not JSON gives empty rank and trophy.
        assertEquals(j("2", "friend", "a", "b", "c", "1", "on", "5", "9", "3", "r",
                "x", "null", "null", "null", "null", "", "", "null", "null"), last("SocialGetRelationshipSuccess"));
        activity.GetSocialAlbum("a");
        back("fetchPhotoList", 1, p("list", asList(p("url", "p1", "status", "1"), p("url", "p2", "status", "0"),
                p("url", "p3", "status", "1"))));
        // Only photos with status 1 are listed, each followed by SEP, so the message ends with a
        // separator.
        assertEquals("p1" + SEP + "p3" + SEP, last("SocialGetAlbumSuccess"));
        activity.GetFetchRankList("friend", "trophy");
        back("fetchRankList", 1, p("list", asList(p("uuid", "a", "nick", "b", "avatar", "c", "sex", "1", "rank", "2",
                "ascent", "3", "news", "4", "total", "5"))));
        assertEquals(j("friend", "trophy", "a", "b", "c", "1", "2", "3", "4", "5"), last("SocialGetRankListSuccess"));
        back("fetchRankList", 0, null);
        // A rank failure with null data still reports both request arguments.
        assertEquals(j("friend", "trophy"), last("SocialGetRankListFail"));
        // When getUserInfo returns a user for c, the answer comes straight from it and no
        // fetchUserInfo is logged. For d, with nothing returned, the user is fetched and answered
        // through the back.
        ChatKit.results.put("getUserInfo", p("uuid", "c", "isblack", "1"));
        try {
            activity.GetUserIsBlackList("c");
        } finally {
            ChatKit.results.remove("getUserInfo");
        }
        assertEquals(j("c", "1"), last("SocialGetIsBlackListSuccess"));
        assertFalse(logs("ChatKit").contains("fetchUserInfo"));
        activity.GetUserIsBlackList("d");
        assertEquals("d,", vals("fetchUserInfo", "uuid"));
        back("fetchUserInfo", 1, p("uuid", "d", "isblack", "0"));
        assertEquals(j("d", "0"), last("SocialGetIsBlackListSuccess"));
        activity.UploadSocialPhoto("/p.png", "avatar");
        assertEquals("/p.png,avatar,", vals("uploadPhoto", "imagePath", "photoType"));
        back("uploadPhoto", 1, p("url", "U"));
        back("uploadPhoto", 0, null);
        // Upload success sends the url, and failure sends the answer's message.
        assertEquals("U,m", last("SocialUploadPhotoSuccess") + "," + last("SocialUploadPhotoFail"));
        activity.DownloadSocialPhoto("U", "/s");
        assertEquals("U,/s,", vals("downloadPhoto", "imageUrl", "savePath"));
        back("downloadPhoto", 1, null);
        back("downloadPhoto", 0, null);
        // Download success and failure both report the requested URL, even with null data.
        assertEquals("U,U", last("SocialDownloadPhotoSuccess") + "," + last("SocialDownloadPhotoFail"));
        activity.ChangeSocialRelationship("a", "friend");
        assertEquals("a,friend,", vals("updateRelationship", "uuid", "relationType"));
        back("updateRelationship", 1, p("uuid", "b", "relationType", "black"));
        back("updateRelationship", 0, p("uuid", "e", "relationType", "x"));
        // Relationship answers report uuid and type from the answer's data, not from the request.
        assertEquals(j("b", "black") + "," + j("e", "x"), last("SocialChangeRelationShipSuccess") + ","
                + last("SocialChangeRelationShipFail"));
    }
}
