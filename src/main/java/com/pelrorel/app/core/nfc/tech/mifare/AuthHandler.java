package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.TagTechnology;

import java.io.IOException;

/**
 * 鉴权处理器，用于操作NFC Tag区域时，需要校验的鉴权。
 * <p/>
 * 提供一个抽象接口，方便用户自实现相关的鉴权校验。
 * <p/>
 * 例如{@link MifareClassic}，可以使用密钥{@link MifareClassic#KEY_DEFAULT}等进行鉴权校验，或者使用为某些加密算法生成的密钥进行校验。
 *
 * @see MifareClassic
 */
public interface AuthHandler<T extends TagTechnology> {

    /**
     * 执行NFC区域鉴权校验
     *
     * @param tech   TagTechnology泛型
     * @param sector 需要鉴权的扇区
     * @return 鉴权结果
     * @throws IOException Tag通信时发生异常
     */
    boolean authenticate(T tech, int sector) throws IOException;
}
