/*
 * A small in-process replacement for the Tencent IM SDK (the old com.tencent.TIM* API); not a
 * network client. Kind of a message element.
 */
package com.tencent;

/**
 * Only three kinds here; the SDK also has image, sound, file, face and others.
 */
public enum TIMElemType {
    Text,
    Custom,
    GroupSystem
}
