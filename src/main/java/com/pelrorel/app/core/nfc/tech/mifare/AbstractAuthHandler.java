/*
 * Remembers the outcome of the latest sector authentication so that repeated calls for the same
 * sector skip the tag exchange; a subclass supplies doAuthenticate, which runs only when the
 * sector changes. A cached failure is returned again without a retry until another sector is asked
 * for.
 */
package com.pelrorel.app.core.nfc.tech.mifare;

import android.nfc.tech.MifareClassic;

import java.io.IOException;

/**
 * 抽象鉴权处理器，没实现一个鉴权处理器的时候，建议继承该类。
 *
 */
public abstract class AbstractAuthHandler implements AuthHandler<MifareClassic> {

    /**
     * Starts at -1 so the first call with any non-negative sector goes to doAuthenticate.
     */
    private int prevAuthSector = -1;

    private boolean prevAuth = false;

    @Override
    public boolean authenticate(MifareClassic tech, int sector) throws IOException {
        boolean authenticate;
        if (prevAuthSector == sector) {
            authenticate = prevAuth;
        } else {
            // 需重新认证
            authenticate = doAuthenticate(tech, sector);
            prevAuthSector = sector;
            prevAuth = authenticate;
        }

        return authenticate;
    }

    /**
     * 执行扇区的鉴权
     *
     * @param tech   MifareClassic
     * @param sector 需要鉴权的扇区
     * @return 是否成功
     * @throws IOException 如果发生IO看错则抛出
     */
    public abstract boolean doAuthenticate(MifareClassic tech, int sector) throws IOException;
}
