package com.lx.app.response;

/**
 * Answer to commenting on a post (status only).
 */
public class Response_MemberShareinfo_Comment extends Response {
}
