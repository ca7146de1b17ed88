/*
 * Builds a request carrying the current time: a single zero parameter byte followed by the local
 * date and time, formatted as fourteen digits and converted with ByteUtil. The constructor taking
 * bytes only stores them; nothing is parsed, and no web JSON is produced.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.payload;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

import org.json.JSONObject;

public class RtcInfoDataPayload extends DataPayload {

    private static final String TAG = "RtcInfoDataPayload";

    public RtcInfoDataPayload() {

    }

    public RtcInfoDataPayload(byte[] data) {
        super(data);

    }

    @Override
    public void invokeNextRequestCmd() {

    }

    /**
     * 이용 정보 등록 중 ... rtc 요청 응답
     */
    @Override
    public byte[] getRequestParams() {
        return new byte[] {
                0x00
        };
    }

    /**
     * 날짜 및 시간정보 데이터 생성 (yyyyMMddHHmmss)
     */
    public byte[] getDataPacket() {
        Date oDate = new Date(System.currentTimeMillis());
        // Uses the default locale and time zone, so the digits follow the device clock: four for
        // the year, then two each for month, day, hour, minute and second.
        SimpleDateFormat oDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        final String sDateCurrentTime = oDateFormat.format(oDate);
        SHLog.d(TAG, "sDateCurrentTime = " + sDateCurrentTime);

        return  ByteUtil.convertDecimalStringToDecimalBytes(sDateCurrentTime);
    }

    public byte[] genRequestDataPacket() {
        return ByteUtil.concat(getRequestParams(), getDataPacket());
    }

    @Override
    public JSONObject genResponseJsonToWeb() {
        return null;
    }
}
