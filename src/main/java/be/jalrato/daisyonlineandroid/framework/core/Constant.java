/*
 * Shared constant naming the HTTP User-Agent request header.
 */
package be.jalrato.daisyonlineandroid.framework.core;

public class Constant
{
    public static final String USER_AGENT_HEADER = "User-Agent";
}
