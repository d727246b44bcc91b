// Stand-in for the AWS Mobile SDK's TransferState (the SDK can't be had here); used as a type only.
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    WAITING,
    IN_PROGRESS,
    PAUSED,
    COMPLETED,
    CANCELED,
    FAILED
}
