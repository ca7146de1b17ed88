/*
 * Maps each lock protocol command to its one-byte code and holds nested enums that do the same for
 * the status and type fields in replies. Every enum turns a byte back into a constant with a
 * linear search over values(), and an unknown byte raises IllegalArgumentException rather than
 * returning null. Codes are compared as signed bytes, so 0xFF is stored and matched as -1.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

import java.util.HashMap;

public enum CMDType {
  /** Request Auth for connect*/
  AUTH((byte) 0xAA),
  /** Response Auth*/
  AUTH_RESPONSE((byte) 0xBB),
  /** Local Key Exchange Result ? **/
  AUTH_RESULT((byte) 0xCC),
  /** 잠금장치 기능 */
  LOCK_RESTART((byte) 0xF4),
  /** RTC Info*/
  RTC_INFO((byte) 0x01),
  /** 잠금 해제 요청*/
  LOCK_OPEN((byte) 0x02),
  /** 잠금 장치 정보 요청*/
  LOCK_STATUS((byte) 0x03),
  /** 잠금장치 정보 반납*/
  LOCK_RETURN_STATUS((byte) 0x04),
  /** 잠금장치 반납 데이터 삭제 */
  LOCK_NOT_RETURNED_DATA_DEL((byte) 0x05),
  /** ACK */
  LOCK_ACK((byte) 0x06),
  /** NACK */
  LOCK_NAK((byte) 0x15);

  public enum UserType {
    UT_INIT((byte) 0x00),
    UT_USER((byte) 0x01),
    UT_ADMIN((byte) 0x02),
    UT_ERR((byte) 0xFF);

    private final byte type;

    UserType(byte type) {
      this.type = type;
    }

    /**
     * Compares byte to byte, so an input of (byte) 0xFF matches UT_ERR even though it is negative.
     */
    public static UserType parse(byte value) throws IllegalArgumentException {
      for (UserType t : UserType.values()) {
        if (t.getType() == value) return t;
      }
      throw new IllegalArgumentException("UserType type is wrong !!!");
    }

    public byte getType() {
      return type;
    }
  }

  public enum LockStatus {
    OPEN((byte) 0x00),
    CLOSE((byte) 0x01),
    ERROR((byte) 0x02);

    private final byte status;

    LockStatus(byte status) {
      this.status = status;
    }

    public static LockStatus parse(byte value) throws IllegalArgumentException {
      for (LockStatus s : LockStatus.values()) {
        if (s.getStatus() == value) return s;
      }

      throw new IllegalArgumentException("LockStatus type is wrong !!!");
    }

    public byte getStatus() {
      return status;
    }
  }

  public enum DeleteStatus {
    SUCCESS((byte) 0x00),
    FAIL((byte) 0x01);

    private final byte status;

    DeleteStatus(byte status) {
      this.status = status;
    }

    public static DeleteStatus parse(byte value) throws IllegalArgumentException {
      for (DeleteStatus s : DeleteStatus.values()) {
        if (s.getStatus() == value) return s;
      }

      throw new IllegalArgumentException("DeleteStatus type is wrong !!!");
    }

    public byte getStatus() {
      return status;
    }
  }

  public enum ResultStatus {
    /**
     * Only two codes are accepted; any other reply byte, including 0x00, throws.
     */
    SUCCESS((byte) 0x01),
    FAIL((byte) 0x99);

    private final byte status;

    ResultStatus(byte status) {
      this.status = status;
    }

    public static ResultStatus parse(byte value) throws IllegalArgumentException {
      for (ResultStatus s : ResultStatus.values()) {
        if (s.getStatus() == value) return s;
      }

      throw new IllegalArgumentException("ResultStatus type is wrong !!!");
    }

    public byte getStatus() {
      return status;
    }
  }

  public enum BikeStatus {
    BS_RESERVED((byte) 0x00),
    BS_MANAGE((byte) 0x01),
    BS_READY((byte) 0x02),
    BS_RENT((byte) 0x03),
    BS_ADMIN((byte) 0x04),
    BS_ERROR((byte) 0xFF);

    private final byte status;

    BikeStatus(byte status) {
      this.status = status;
    }

    public static BikeStatus parse(byte value) throws IllegalArgumentException {
      for (BikeStatus s : BikeStatus.values()) {
        if (s.getStatus() == value) return s;
      }

      throw new IllegalArgumentException("BikeStatus type is wrong !!!");
    }

    public byte getStatus() {
      return status;
    }
  }

  public enum ReturnDataStatus {
    YES((byte) 0x01),
    /**
     * Declared out of code order, which does not matter because parse searches by value, not by
     * ordinal.
     */
    NO((byte) 0x00),
    INIT((byte) 0xFF);

    private final byte status;

    ReturnDataStatus(byte status) {
      this.status = status;
    }

    public static ReturnDataStatus parse(byte value) throws IllegalArgumentException {
      for (ReturnDataStatus s : ReturnDataStatus.values()) {
        if (s.getStatus() == value) return s;
      }

      throw new IllegalArgumentException("ReturnDataStatus type is wrong !!!");
    }

    public byte getStatus() {
      return status;
    }
  }

  final byte cmd;

  CMDType(byte c) {
    cmd = c;
  }

  /**
   * Ignores desc, so both constructors produce the same constant; no shown constant uses this
   * form.
   */
  CMDType(byte c, String desc) {
    cmd = c;
  }

  public static CMDType parseToCmd(byte b) throws IllegalArgumentException {
    for (CMDType cmdType : CMDType.values()) {
      if (cmdType.cmd == b) {
        return cmdType;
      }
    }
    // The byte prints signed, so an unmatched 0xAB appears in the message as -85.
    throw new IllegalArgumentException("is occur error input byte = " + b);
  }

  public byte getCmd() {
    return cmd;
  }

  /**
   * Builds a fresh map on every call. A duplicated code would keep only the later constant, but
   * the codes declared here are all distinct.
   */
  public static HashMap<Byte, CMDType> parseToMap() {
    HashMap<Byte, CMDType> typeMap = new HashMap<>();
    for (CMDType cmdType : CMDType.values()) {
      typeMap.put(cmdType.getCmd(), cmdType);
    }
    return typeMap;
  }
}
