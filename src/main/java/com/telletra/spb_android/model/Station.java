/*
 * Holds one rental station's details as plain public strings: counts of parked, broken, QR-rack
 * and electric bikes, the rack count, coordinates, an image file name, a bookmark sequence and
 * relocation flags. The single constructor fills every field except stationSeCd, which keeps its
 * initial value until setStationSeCd is called. Fields are public and also reachable through
 * getter and setter pairs, so callers may use either path. Nothing here validates or converts the
 * text.
 */
package com.telletra.spb_android.model;

public class Station {

    public String stationSeCd = "RAK_001";                  /**최소 파라미터만 필요한 인터페이스 제작시 defalut 값 첨부**/
    /**
     * Kept as the raw text given to the constructor, so any check on its value must compare
     * strings, not booleans.
     */
    public String stationUseYn;             //대여소 사용여부
    public String stationId;                //대여소 ID
    public String stationNameIdx;             //대여소 이니셜
    public String stationName;            //대여소 이름
    /**
     * Every count field in this class is a String, so arithmetic needs Integer.parseInt, which
     * throws NumberFormatException on null, empty or non-numeric text.
     */
    public String parkingQRBikeCnt;                 //QR거치대 자전거 수
    public String brokenBikeTotCnt;                 //고장 자전거 수
    public String stationImgFileName;               //대여소 이미지 파일명
    /**
     * Coordinates are strings too; Double.parseDouble throws NumberFormatException on empty or
     * malformed text.
     */
    public String stationLatitude;                  //대여소 위도
    public String stationLongitude;                 //대여소 경도
    public String parkingBikeTotCnt;                //거치된 자전거 수
    public String rackTotCnt;                       //거치대 수
    public String parkingELECBikeCnt;                 //전기자전거
    /**
     * The accessors are getSTATION_BKMK_SEQ and setSTATION_BKMK_SEQ, matching this upper-case
     * field name exactly.
     */
    public String STATION_BKMK_SEQ;                 //즐겨찾는 대여소 시퀀스
    public String relocationYn;					// 이동필요여부
	public String relocationType; // 이동타입

    // stationSeCd 인자는 사용하지 않고 기본값을 유지한다
    public Station(String stationSeCd, String stationUseYn, String stationId, String stationNameIdx, String stationName, String parkingQRBikeCnt, String brokenBikeTotCnt, String stationImgFileName, String stationLatitude, String stationLongitude, String parkingBikeTotCnt, String rackTotCnt, String parkingELECBikeCnt, String STATION_BKMK_SEQ, String relocationYn, String relocationType) {
        // All sixteen parameters are strings, so two arguments swapped by position still compile;
        // callers must match the declaration order exactly.
        this.stationUseYn = stationUseYn;
        this.stationId = stationId;
        this.stationNameIdx = stationNameIdx;
        this.stationName = stationName;
        this.parkingQRBikeCnt = parkingQRBikeCnt;
        this.brokenBikeTotCnt = brokenBikeTotCnt;
        this.stationImgFileName = stationImgFileName;
        this.stationLatitude = stationLatitude;
        this.stationLongitude = stationLongitude;
        this.parkingBikeTotCnt = parkingBikeTotCnt;
        this.rackTotCnt = rackTotCnt;
        this.parkingELECBikeCnt = parkingELECBikeCnt;
        this.STATION_BKMK_SEQ = STATION_BKMK_SEQ;
        this.relocationYn = relocationYn;
		this.relocationType = relocationType;
    }

    /**
     * Returns "RAK_001" unless setStationSeCd has replaced it, whatever value was passed to the
     * constructor.
     */
    public String getStationSeCd() {
        return stationSeCd;
    }

    public void setStationSeCd(String stationSeCd) {
        this.stationSeCd = stationSeCd;
    }

    public String getStationUseYn() {
        return stationUseYn;
    }

    public void setStationUseYn(String stationUseYn) {
        this.stationUseYn = stationUseYn;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationNameIdx() {
        return stationNameIdx;
    }

    public void setStationNameIdx(String stationNameIdx) {
        this.stationNameIdx = stationNameIdx;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getParkingQRBikeCnt() {
        return parkingQRBikeCnt;
    }

    public void setParkingQRBikeCnt(String parkingQRBikeCnt) {
        this.parkingQRBikeCnt = parkingQRBikeCnt;
    }

    public String getBrokenBikeTotCnt() {
        return brokenBikeTotCnt;
    }

    public void setBrokenBikeTotCnt(String brokenBikeTotCnt) {
        this.brokenBikeTotCnt = brokenBikeTotCnt;
    }

    public String getStationImgFileName() {
        return stationImgFileName;
    }

    public void setStationImgFileName(String stationImgFileName) {
        this.stationImgFileName = stationImgFileName;
    }

    public String getStationLatitude() {
        return stationLatitude;
    }

    public void setStationLatitude(String stationLatitude) {
        this.stationLatitude = stationLatitude;
    }

    public String getStationLongitude() {
        return stationLongitude;
    }

    public void setStationLongitude(String stationLongitude) {
        this.stationLongitude = stationLongitude;
    }

    public String getParkingBikeTotCnt() {
        return parkingBikeTotCnt;
    }

    public void setParkingBikeTotCnt(String parkingBikeTotCnt) {
        this.parkingBikeTotCnt = parkingBikeTotCnt;
    }

    public String getRackTotCnt() {
        return rackTotCnt;
    }

    public void setRackTotCnt(String rackTotCnt) {
        this.rackTotCnt = rackTotCnt;
    }

    public String getParkingELECBikeCnt() {
        return parkingELECBikeCnt;
    }

    public void setParkingELECBikeCnt(String parkingELECBikeCnt) {
        this.parkingELECBikeCnt = parkingELECBikeCnt;
    }

    public String getSTATION_BKMK_SEQ() {
        return STATION_BKMK_SEQ;
    }

    public void setSTATION_BKMK_SEQ(String STATION_BKMK_SEQ) {
        this.STATION_BKMK_SEQ = STATION_BKMK_SEQ;
    }

    /**
     * relocationYn and relocationType change only through the constructor, these setters or direct
     * field writes; no other member of this class derives them.
     */
    public void setRelocationYn(String relocationYn) {
        this.relocationYn = relocationYn;
    }

    public String getRelocationYn() {
        return relocationYn;
    }

	public void setRelocationType(String relocationType) {
		this.relocationType = relocationType;
	}
	public String getRelocationType() {
		return relocationType;
	}

}
