/*
 * Wraps one SandBox for parsing received frames and for building an outgoing frame from a data
 * block set with setData.
 */
package kr.co.briteren.lib.shbluetooth.bluetooth.command;

import java.util.Arrays;

import kr.co.briteren.lib.shbluetooth.bluetooth.util.SHLog;

public class SandBoxBuilder
{
   private final String TAG = "SandBoxBuilder";

   // SandBox Data block정보
   byte[] data;
   /**
    * Every parse and build call reuses this object, so parse returns the same instance each time
    * and a later call overwrites its fields.
    */
   SandBox payload;
   
   public SandBoxBuilder()
   {
      payload = new SandBox();
   }

   /**
    * 응답 바이트를 파싱한다. 빈 응답이면 null.
    */
   public SandBox parse(byte[] response) throws IllegalStateException {
       // A null response throws NullPointerException here.
       if (response.length == 0) return null;

       payload.parse(response);
       return payload;
   }

   public SandBoxBuilder setData(byte[] data) {
       this.data = data;
       return this;
   }

   public byte[] build() {
       if (this.data != null && this.data.length != 0) {
           return payload.build(this.data);
       }
       return null;
   }

	/**
	 * Parses a sample frame, rebuilds it from the parsed data, and logs only when the computed BCC
	 * equals the received one.
	 */
	public void testBcc() throws IllegalStateException {
        byte[] testByteArr = {0x02, 0x0B, 0x00 ,0x04, 0x00, (byte)0xAA, 0x00, 0x72, (byte)0xAC, 0x03 ,0x79};

        SandBox sample = new SandBox();
        sample.parse(testByteArr);
        byte[] testBcc = sample.getmBcc();

        SandBox rebuilt = new SandBox();
        rebuilt.build(sample.getData());
        if(Arrays.equals(testBcc, rebuilt.getmBcc())) {
            SHLog.d(TAG,"equal!!" );
        }
    }
}
