/*
 * Frames a lock message as STX, a 2-byte packet length, a 2-byte data length, the data block, ETX
 * and a BCC byte, and splits received bytes back into those fields. parse and build both store
 * their results in the instance's fields, so the getters show whichever ran last. getCommandType
 * reads the command from the first data byte after a parse. build writes both lengths
 * little-endian and calls ByteUtil.calcBcc over the finished frame to fill its last byte.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import kr.co.briteren.lib.shbluetooth.bluetooth.util.ByteUtil;
import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

public class SandBox {

	private final String TAG = "SandBox";

	private byte[] authKey;

	/**
	 * This is the framing overhead: STX 1 + packet length 2 + data length 2 + ETX 1 + BCC 1 = 7.
	 * build adds it to the data length, and parse rejects anything shorter.
	 */
	private final int SAND_BOX_PREFIX_LENGTH = 7;
	private final int MIN_PACKET_LENGTH = 5;

	// STX, packet length, data length, data, ETX, BCC
	private byte[] mStx;
	private byte[] mPacketLength;
	private byte[] mDataLength;
	private byte[] mData;
	private byte[] mEtx;
	private byte[] mBcc;
	/**
	 * Holds the very array passed to parse, stored only once the length check passes.
	 */
	private byte[] mResponse;

	public void parse(byte[] response) throws IllegalStateException {
        // 헤더(STX, packet length, data length)와 ETX, BCC보다 짧으면 잘못된 응답
        if (response.length < SAND_BOX_PREFIX_LENGTH) {
            throw new IllegalStateException("response is wrong" + new String(response));
        } else {
            this.mResponse = response;
        }

        ByteBuffer buf = ByteBuffer.wrap(response);

        mStx = new byte[I_STX_LEN];
		mStx[0] = buf.get();

        mPacketLength = new byte[I_PACKET_LEN];
        for (int i = 0; i < I_PACKET_LEN; i++) {
            mPacketLength[i] = buf.get();
        }


        mDataLength = new byte[I_DATALENGTH_LEN];
        for (int i = 0; i < I_DATALENGTH_LEN; i++) {
            mDataLength[i] = buf.get();
        }

		// The data length comes from the total size, not from mDataLength, which is stored but not
		// consulted for the split. For the 11-byte frame 02 0B 00 04 00 AA 00 72 AC 03 79 the
		// position after the header is 5, so 11 - 2 - 5 = 4 bytes AA 00 72 AC, followed by ETX 03
		// and BCC 79. STX, ETX and BCC are kept as read, with no value check.
		int dataLength = response.length - (I_ETX_LEN + I_BCC_LEN) - buf.position();
		mData = new byte[dataLength];
		for (int i = 0; i < dataLength; i++) {
			mData[i] = buf.get();
		}

		mEtx = new byte[I_ETX_LEN];
		mEtx[0] = buf.get();

		mBcc = new byte[I_BCC_LEN];
		mBcc[0] = buf.get();
	}

	/**
	 * Returns null when nothing was parsed, when the data is empty, or when CMDType.parseToCmd
	 * rejects the first byte with IllegalArgumentException.
	 */
	public CMDType getCommandType() {
		if (mData != null && mData.length > 0) {
			byte cmdByte = mData[0];
            CMDType cmdType = null;
            try {
                cmdType = CMDType.parseToCmd(cmdByte);
            } catch (IllegalArgumentException e) {
                Log.e("Err", "예외 발생");
                return null;
            }
			return cmdType;
		}
		return null;
	}

	// 길이 필드는 리틀엔디언으로 기록한다.
	public byte[] build(byte[] data) {
		// Starting mBcc at 0 gives calcBcc its seed. For 4 data bytes the frame is 11 bytes: 02,
		// 0B 00, 04 00, the data, 03, then the BCC. Both lengths are cast to short, so data longer
		// than 32760 bytes wraps the packet length negative and allocate throws
		// IllegalArgumentException.
		mBcc = new byte[]{0};
       short packetLength = (short) (SAND_BOX_PREFIX_LENGTH + data.length);
        short dataLength = (short) (data.length);
        ByteBuffer byteBuffer = ByteBuffer.allocate(packetLength);
        byteBuffer.put((byte) 2); // STX

        ByteBuffer packetlengthByteBuffer = ByteBuffer.allocate(I_PACKET_LEN);
        packetlengthByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        packetlengthByteBuffer.putShort(packetLength);
        byteBuffer.put(packetlengthByteBuffer.array());

        ByteBuffer dataLengthByteBuffer = ByteBuffer.allocate(I_DATALENGTH_LEN);
        dataLengthByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        dataLengthByteBuffer.putShort(dataLength);
        byteBuffer.put(dataLengthByteBuffer.array());

        ByteBuffer dataBlockBuffer = generateDataBlock(data);
        byteBuffer.put(dataBlockBuffer.array());

        byteBuffer.put((byte) 3); // ETX
		mBcc[0] = ByteUtil.calcBcc(byteBuffer, mBcc[0]);
        // The position is set explicitly so the BCC always lands in the last byte, wherever
        // calcBcc left the buffer's position.
        byteBuffer.position(byteBuffer.capacity() - 1);
        byteBuffer.put(mBcc[0]);
        ByteUtil.printBuf(byteBuffer);
        return byteBuffer.array();
	}


    /**
     * An unknown first byte makes parseToCmd throw IllegalArgumentException (the same exception
     * getCommandType catches), and it propagates out of build. Empty data fails on data[0];
     * SandBoxBuilder.build filters it out before calling.
     */
    private ByteBuffer generateDataBlock(byte[] data) {
        ByteBuffer tempByteBuffer = ByteBuffer.allocate(data.length);

        byte cmdByte = data[0];
        CMDType cmdType = CMDType.parseToCmd(cmdByte);
        SHLog.d(TAG, "Data Command Type = " + cmdType + "( "+ cmdByte +" )");
        tempByteBuffer.put(cmdByte);

        ByteBuffer dataByteBuffer = getParamWithDataByteBuffer(data, cmdType);
        tempByteBuffer.put(dataByteBuffer.array());

        return tempByteBuffer;
    }

	/**
	 * Each case copies the bytes after the command in their input order, so the block always
	 * equals data[1..] and the cases only mark field bounds. For LOCK_OPEN on 10 bytes: business
	 * code data[1], user bytes data[2..7], password data[8..9]. LOCK_OPEN needs at least 4 bytes
	 * and the other named cases at least 2. Little-endian order does not reorder bytes copied with
	 * put(byte[]) or read back with array().
	 */
	private ByteBuffer getParamWithDataByteBuffer(byte[] data, CMDType cmdType) {
		ByteBuffer byteBuffer = null;
		switch (cmdType) {
		case LOCK_OPEN:
			byteBuffer = initByteBufferWithoutCMD(data);
			byteBuffer.put(data[1]); //업무코드

			ByteBuffer userByteBuffer = genLittleEndianDataBuffer(data, 2, 2);
			byteBuffer.put(userByteBuffer.array());

			// userByteBuffer.capacity() + 2 is where the user bytes end, which leaves exactly the
			// last two bytes for the password.
			ByteBuffer passWordByteBuffer = genLittleEndianDataBuffer(data, userByteBuffer.capacity()+2);
			byteBuffer.put(passWordByteBuffer.array());
			break;
		case AUTH_RESPONSE:
		case RTC_INFO:
			byteBuffer = initByteBufferWithoutCMD(data);
			byteBuffer.put(data[1]);
			ByteBuffer authkeyByteBuffer = genLittleEndianDataBuffer(data, 2);
			byteBuffer.put(authkeyByteBuffer.array());

			break;
		case LOCK_STATUS:
		case LOCK_NOT_RETURNED_DATA_DEL:
		case LOCK_RETURN_STATUS:
			byteBuffer = initByteBufferWithoutCMD(data);
			byteBuffer.put(data[1]);
			ByteBuffer userSeqByteBuffer = genLittleEndianDataBuffer(data, 2);
			byteBuffer.put(userSeqByteBuffer.array());
			break;
		default:
			byteBuffer = ByteBuffer.wrap(Arrays.copyOfRange(data, 1, data.length)).order(ByteOrder.LITTLE_ENDIAN);
		}
        return byteBuffer;
    }


    /**
     * Sized for everything after the command byte; each case fills it completely, so its array()
     * carries no zero padding.
     */
    private ByteBuffer initByteBufferWithoutCMD(byte[] data) {
	        return ByteBuffer.allocate(data.length - 1);
	    }

	private ByteBuffer genLittleEndianDataBuffer(byte[] data, int start) {
		return genLittleEndianDataBuffer(data, start, 0);
	}

	/**
	 * trailing is the count left off the end, not the count copied: start 2 and trailing 2 on 10
	 * bytes copies 6. If start + trailing exceeds data.length, allocate throws.
	 */
	private ByteBuffer genLittleEndianDataBuffer(byte[] data, int start, int trailing) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length - (start + trailing));
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.put(data, start, (data.length-(start + trailing)));
        return byteBuffer;
    }



	public byte[] getAuthKey() {
		return authKey;
	}

	public void setAuthKey(byte[] authKey) {
		this.authKey = authKey;
	}

	public byte[] getmStx() {
		return mStx;
	}

	public void setmStx(byte[] mStx) {
		this.mStx = mStx;
	}

	public byte[] getmPacketLength() {
		return mPacketLength;
	}

	public void setmPacketLength(byte[] mPacketLength) {
		this.mPacketLength = mPacketLength;
	}

	public byte[] getmDataLength() {
		return mDataLength;
	}

	public void setmDataLength(byte[] mDataLength) {
		this.mDataLength = mDataLength;
	}

	public byte[] getData() {
		return mData;
	}

	public void setData(byte[] data) {
		this.mData = data;
	}

	public byte[] getmEtx() {
		return mEtx;
	}

	public void setmEtx(byte[] mEtx) {
		this.mEtx = mEtx;
	}

	public byte[] getmBcc() {
		return mBcc;
	}

	public void setmBcc(byte[] mBcc) {
		this.mBcc = mBcc;
	}

	public byte[] getmResponse() {
		return mResponse;
	}

	public void setmResponse(byte[] mResponse) {
		this.mResponse = mResponse;
	}

	//패킷이름과 데이터타입 변경시 SAND_BOX_PREFIX_LENGTH변경 잊지말기
	private final int I_CMD_IDX = 0; //idx

	private final int I_STX_LEN = 1; //STX(0x2) ETX(0x3)
	private final int I_ETX_LEN = 1; //STX(0x2) ETX(0x3)

	private final int I_BCC_LEN = 1; //mBcc (xor)

	private final int I_PACKET_LEN = 2; //Packet의 길이
	private final int I_DATALENGTH_LEN = 2; //Data(0~) length

	private final int I_USR_SEQ_LEN = 5; //업무 request 일련번호

	private final int I_CMD_LENGTH = 1; //bytes, 업무 코드
	private final int I_PARAM_LENGTH = 1; //bytes, msg type

	private final int I_FIRST_DATA_LENGTH = 1; //인증번호 length

}
