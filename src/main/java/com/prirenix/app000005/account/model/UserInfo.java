/*
 * Plain fields that fastjson fills from the server's user JSON and writes back to preferences. The
 * nested ScheduleInfo carries the title and link of the reading schedule page.
 */
package com.prirenix.app000005.account.model;

/**
 * The signed-in user as the server gives it: uid and token name the account in requests.
 */
public class UserInfo {

    public String uid;
    public String token;
    public String nickname;
    public String avatar;
    public int balance;
    public ScheduleInfo scheduleInfo;

    /** A reading schedule page shown by the guide queue. */
    public static class ScheduleInfo {
        public String title;
        public String url;
    }
}
