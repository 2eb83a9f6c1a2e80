/*
 * A mutable bean with no logic besides the constructor's timestamps; DatabaseHelper fills it when
 * reading rows and stores it on add and update, and the add, edit and details screens read and set
 * it field by field. Each entity type has a boolean flag paired with a code string, and the two
 * are kept independently, so a code can survive while its flag reads false.
 */
package com.garralix.stampsupply;

/**
 * One supply as stored in DatabaseHelper's table. A new item carries the current time as its date
 * added and last updated; items read from the database get the stored values.
 */
public class SupplyItem {

    /**
     * Zero by default; callers assign the row id that addSupply returns.
     */
    private long id;
    private String name;
    private String category;
    /**
     * The add form stores a negative entry as 0, so saved rows hold values of 0 or more.
     */
    private int quantity;
    private String color;
    private String brand;
    private String classification;
    private String sku;
    private String size;
    private String description;
    private String purchaseUrl;
    /**
     * Absolute file path; the form copies a picked image under the app's files/images folder, and
     * deleting the supply on the details screen also removes this file.
     */
    private String imagePath;
    private String notes;
    private String location;
    /**
     * Epoch milliseconds, as System.currentTimeMillis gives them; an edit keeps the stored value.
     */
    private long dateAdded;
    private long lastUpdated;
    /**
     * Each flag has a code field beside it; the form clears and disables the code while the box is
     * unchecked, and it saves the code trimmed, or null when the box is off.
     */
    private boolean die;
    private String dieCode;
    private boolean embossingFolder;
    private String embossingFolderCode;
    private boolean stencil;
    private String stencilCode;
    private boolean stamp;
    private String stampCode;
    private boolean hotFoil;
    private String hotFoilCode;
    private boolean betterPress;
    private String betterPressCode;

    /**
     * Both timestamps start equal; reading a row from the database overwrites them through the
     * setters.
     */
    public SupplyItem() {
        dateAdded = System.currentTimeMillis();
        lastUpdated = dateAdded;
    }

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getClassification() { return classification; }
    public void setClassification(String classification) { this.classification = classification; }
    public String getSku() { return sku; }
    public void setSku(String sku) { this.sku = sku; }
    public String getSize() { return size; }
    public void setSize(String size) { this.size = size; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getPurchaseUrl() { return purchaseUrl; }
    public void setPurchaseUrl(String purchaseUrl) { this.purchaseUrl = purchaseUrl; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getNotes() { return notes; }
    public void setNotes(String notes) { this.notes = notes; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public long getDateAdded() { return dateAdded; }
    public void setDateAdded(long dateAdded) { this.dateAdded = dateAdded; }
    public long getLastUpdated() { return lastUpdated; }
    public void setLastUpdated(long lastUpdated) { this.lastUpdated = lastUpdated; }
    public boolean isDie() { return die; }
    public void setDie(boolean die) { this.die = die; }
    public String getDieCode() { return dieCode; }
    public void setDieCode(String dieCode) { this.dieCode = dieCode; }
    public boolean isEmbossingFolder() { return embossingFolder; }
    public void setEmbossingFolder(boolean embossingFolder) { this.embossingFolder = embossingFolder; }
    public String getEmbossingFolderCode() { return embossingFolderCode; }
    public void setEmbossingFolderCode(String embossingFolderCode) { this.embossingFolderCode = embossingFolderCode; }
    public boolean isStencil() { return stencil; }
    public void setStencil(boolean stencil) { this.stencil = stencil; }
    public String getStencilCode() { return stencilCode; }
    public void setStencilCode(String stencilCode) { this.stencilCode = stencilCode; }
    public boolean isStamp() { return stamp; }
    public void setStamp(boolean stamp) { this.stamp = stamp; }
    public String getStampCode() { return stampCode; }
    public void setStampCode(String stampCode) { this.stampCode = stampCode; }
    public boolean isHotFoil() { return hotFoil; }
    public void setHotFoil(boolean hotFoil) { this.hotFoil = hotFoil; }
    public String getHotFoilCode() { return hotFoilCode; }
    public void setHotFoilCode(String hotFoilCode) { this.hotFoilCode = hotFoilCode; }
    public boolean isBetterPress() { return betterPress; }
    public void setBetterPress(boolean betterPress) { this.betterPress = betterPress; }
    public String getBetterPressCode() { return betterPressCode; }
    public void setBetterPressCode(String betterPressCode) { this.betterPressCode = betterPressCode; }
}
