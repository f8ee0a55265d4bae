// Stand-in for the Getui push SDK's GTCmdMessage (never sent by the stand-in).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
