package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

/**
 * The server refused a request because the client sent too many (HTTP 429).
 */
public class TooManyRequestsException extends IOException {
}
