/*
 * Describes one firmware image by its type, version, target address, rounded size, CRC and file
 * name, plus a mutable resume position used to continue an interrupted transfer. Equality and
 * hashing cover the six descriptor fields but not the resume position, so two descriptors that
 * differ only in progress are equal.
 */
package com.sysania.fridaylock.models;

public class FwInfoModel extends ConvertModel {
  private short type;
  private int version;
  private int targetAddress;
  private int roundedSize;
  private short CRC;
  private String fileName;
  /**
   * Left at 0 by the constructor; set separately once a transfer has progressed.
   */
  private int resumePosition;

  public FwInfoModel(
      short type,
      int version,
      int targetAddress,
      int roundedSize,
      short CRC,
      String fileName) {
    this.type = type;
    this.version = version;
    this.targetAddress = targetAddress;
    this.roundedSize = roundedSize;
    this.CRC = CRC;
    this.fileName = fileName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof FwInfoModel))
      return false;

    FwInfoModel that = (FwInfoModel) o;

    if (type != that.type)
      return false;
    if (version != that.version)
      return false;
    if (targetAddress != that.targetAddress)
      return false;
    if (roundedSize != that.roundedSize)
      return false;
    if (CRC != that.CRC)
      return false;
    return fileName != null ? fileName.equals(that.fileName) : that.fileName == null;
  }

  @Override
  public int hashCode() {
    // The short type and CRC are sign-extended to int, so a CRC of (short) 0xFFFF contributes -1
    // rather than 65535.
    int result = type;
    result = 31 * result + version;
    result = 31 * result + targetAddress;
    result = 31 * result + roundedSize;
    result = 31 * result + (int) CRC;
    // The resume position is deliberately absent here, matching equals so the hashCode contract
    // holds.
    result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
    return result;
  }

  public short getType() {
    return type;
  }

  public void setType(short type) {
    this.type = type;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public int getTargetAddress() {
    return targetAddress;
  }

  public void setTargetAddress(int targetAddress) {
    this.targetAddress = targetAddress;
  }

  public int getRoundedSize() {
    return roundedSize;
  }

  public void setRoundedSize(int roundedSize) {
    this.roundedSize = roundedSize;
  }

  public short getCRC() {
    return CRC;
  }

  public void setCRC(short CRC) {
    this.CRC = CRC;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public int getResumePosition() {
    return resumePosition;
  }

  public void setResumePosition(int resumePosition) {
    this.resumePosition = resumePosition;
  }
}
