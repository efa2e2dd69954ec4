// Stand-in for the app's IM socket server (messaging): a plain ServerSocket on 127.0.0.1.
package stubsrv;

/*
 * IM wire protocol (the stand-in client in org.cny.jwf/awf and this server both follow it)
 * ---------------------------------------------------------------------------------------
 * Framing: one JSON object per line, UTF-8, '\n' ends a line, both ways. Each object has a "cmd".
 * Unknown fields are ignored; a line with an unknown "cmd" is ignored. Integers are JSON integers.
 *
 * Client -> server
 *   login   {"cmd":"li","ctype":10,"token":"<device id from SRV-D /pub/api/regDevice>","appkey":"<appkey>"}
 *           {"cmd":"li","ctype":20,"token":"<user token: sso login, anonymous login, or test token>","appkey":"<appkey>"}
 *   logout  {"cmd":"lo","ctype":10|20,"token":"<token>","appkey":"<appkey>"}
 *   send    {"cmd":"sms","r":["<receiver R>",...],"t":<int type: 0 text, 1 url, 2 image>,"c":"<content bytes as a UTF-8 string>"}
 *   ur      {"cmd":"ur"}  (no meaning known; the server answers {"cmd":"ur","code":0})
 *
 * Server -> client
 *   login reply   {"cmd":"li","code":0,"err":null,"res":{"c":<ctype>,"r":"<own R>"}}
 *                 own R: "U-<uid>" for a user (ctype 20), the device id for a device (ctype 10).
 *                 failure: {"cmd":"li","code":1,"err":"<text>","res":{"c":<ctype>,"r":null}}
 *   logout reply  {"cmd":"lo", same fields as the login reply}
 *   send reply    {"cmd":"sms","code":0,"err":null,"i":"<message id>"}  (code 1 + err when no user is logged in
 *                 on this connection or r is empty; the message is then dropped). A client may ignore this line.
 *   message       {"cmd":"m","i":"<message id>","s":"<sender R>","a":"<sender account R>","r":["<R>",...],
 *                  "d":"<receiver R>","t":<int>,"c":"<content as UTF-8 string>","time":<epoch ms>}
 *                 Maps to org.cny.jwf.im.Msg fields i, s, a, r, t, c (bytes of the UTF-8 string), time.
 *                 One-to-one: s == a == sender "U-<uid>", r = the receivers as sent, d = this receiver.
 *                 Group "G-<gid>": s = "G-<gid>" (the conversation), a = the member who wrote, r = ["G-<gid>"].
 *                 Robot (a receiver starting "S-Robot"): the server echoes the content back to the sender
 *                 with s == a == the robot R, r = [sender R], d = sender R.
 *                 t 101 is a server notice, c = {"title":HTML,"content":HTML}.
 *
 * Server rules
 *   - A connection may bind one device (ctype 10) and one user (ctype 20); li again replaces the binding, lo removes it.
 *   - Sending needs a bound user; the message goes to every online connection of each receiver R
 *     ("G-x" expands to its members, the sender excepted). Receivers with no online connection keep the message;
 *     it is pushed (in order) right after their next successful user login.
 *   - A user login with an unknown token fails (code 1). A device login with an unregistered id fails (code 1).
 */
public class ImServer {
}
