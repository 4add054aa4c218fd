// A stand-in for the Getui push SDK's GTCmdMessage (com.igexin.sdk.message), which is not served:
// the receipt of a push command.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
