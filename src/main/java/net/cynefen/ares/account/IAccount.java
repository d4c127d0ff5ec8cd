/*
 * Contract for an account holding a login email and password plus a display nickname and avatar
 * URL.
 */
package net.cynefen.ares.account;

public interface IAccount {
    void setEmail(String email);

    String getEmail();

    void setPassword(String password);

    String getPassword();

    void setNickName(String nickname);

    String getNickName();

    void setAvatar(String url);

    String getAvatar();
}
