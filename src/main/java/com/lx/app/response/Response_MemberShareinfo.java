package com.lx.app.response;

/**
 * Answer to publishing a post (status only).
 */
public class Response_MemberShareinfo extends Response {
}
