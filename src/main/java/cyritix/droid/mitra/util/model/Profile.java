/*
 * Holds one profile's text fields, a type flag and a photo, with plain accessors over
 * package-private fields. The photo lives in memory as a Bitmap. setPhoto(byte[]) decodes stored
 * bytes into it, and getPhotoBytes encodes it back to PNG, so together they convert between the
 * database form and the bitmap.
 */
package cyritix.droid.mitra.util.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * A stored profile: the user's own (type 1) or an emergency contact (any other type).
 */
public class Profile {
    /**
     * These are package-private, so other classes in this package can read or fill them directly
     * without going through the setters.
     */
    String name, phone, telno, add1, add2, city, pincode, email;
    int type;
    Bitmap photo;
    /**
     * Starts false on every new instance.
     */
    boolean isSelected = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTelno() {
        return telno;
    }

    public void setTelno(String telno) {
        this.telno = telno;
    }

    public String getAdd1() {
        return add1;
    }

    public void setAdd1(String add1) {
        this.add1 = add1;
    }

    public String getAdd2() {
        return add2;
    }

    public void setAdd2(String add2) {
        this.add2 = add2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public void setPhoto(byte[] photoBytes) {
        // A null array clears the photo. Bytes that BitmapFactory cannot decode also leave it
        // null, because decodeByteArray returns null in that case.
        this.photo = photoBytes == null ? null : BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length);
    }

    /**
     * The photo as PNG bytes for the database, or null when there is none.
     */
    public byte[] getPhotoBytes() {
        if (photo == null)
            return null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored, and decoding these bytes gives
        // back the same pixels.
        photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
