// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.command.request;

/** A command sent to the push-mail server; subclasses carry its fields. */
public abstract class BaseRequest {
}
