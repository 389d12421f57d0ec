/*
 * Represents one stored card as a plain bean used by two mappings. Gson reads and writes it as
 * JSON, and several fields take the different key names given in SerializedName. ORMLite stores
 * every annotated field as a column under the field's own name. The class is Serializable, so the
 * whole object can go through Java serialization.
 */
package org.renralor.android.g4partner.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class Card implements Serializable {

    /**
     * ORMLite fills in the id on insert when it is 0, and allowGeneratedIdInsert lets a non-zero
     * id that is already set be inserted as it is.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
    private int id;
    @DatabaseField
    private String name;
    /**
     * In JSON this is card_number, while the database column keeps the field name number.
     */
    @SerializedName("card_number")
    @DatabaseField
    private String number;
    @DatabaseField
    private String barcode;
    /**
     * The JSON key note maps to comment, and front_image and back_image below map to the two photo
     * URLs in the same way.
     */
    @SerializedName("note")
    @DatabaseField
    private String comment;
    @SerializedName("front_image")
    @DatabaseField
    private String coverPhotoUrl;
    @SerializedName("back_image")
    @DatabaseField
    private String backPhotoUrl;
    /**
     * Has no JSON rename, and like every int here it is 0 on a new instance until it is set.
     */
    @DatabaseField
    private int sort;
    /**
     * Gson matches this by its field name, and it is false on a fresh instance.
     */
    @DatabaseField
    private boolean uploaded;
    /**
     * Filled from the JSON key loyalty_cards_id, and it stays 0 when that key is absent.
     */
    @SerializedName("loyalty_cards_id")
    @DatabaseField
    private int templateId;
    @SerializedName("barcode_type")
    @DatabaseField
    private String barcodeType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public void setCoverPhotoUrl(String coverPhotoUrl) {
        this.coverPhotoUrl = coverPhotoUrl;
    }

    public String getBackPhotoUrl() {
        return backPhotoUrl;
    }

    public void setBackPhotoUrl(String backPhotoUrl) {
        this.backPhotoUrl = backPhotoUrl;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public int getTemplateId() {
        return templateId;
    }

    public void setTemplateId(int templateId) {
        this.templateId = templateId;
    }

    public String getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(String barcodeType) {
        this.barcodeType = barcodeType;
    }
}
