package com.ralnetro.gcymobileclass.model;

/**
 * The data of api.php's login answer; the caller reads only the Result's status and message.
 */
public class LoginInfo {
}
