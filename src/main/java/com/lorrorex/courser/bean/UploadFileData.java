/*
 * Holds the outcome of one file upload along with an audio or image payload, and fileType decides
 * which payload setUrl and setThumbnail write to.
 */
package com.lorrorex.courser.bean;

import com.lorrorex.courser.model.contact.ImageInfo;
import com.lorrorex.courser.model.contact.PostAudioInfo;

public class UploadFileData {
    public boolean isSuccess = false;
    public String fileType = "";
    public String filePath = "";
    public PostAudioInfo audioData;
    public ImageInfo imageData;

    /**
     * The type checks ignore case, so "AMR" or "JPG" also match; fileType must stay non-null
     * because equalsIgnoreCase is called on it.
     */
    public boolean isAudioData(){
        return fileType.equalsIgnoreCase("amr");
    }

    public boolean isImageData(){
        return fileType.equalsIgnoreCase("png") || fileType.equalsIgnoreCase("jpg");
    }

    public void setThumbnail(ImageInfo imageInfo){
        if (isImageData() && imageData != null){
            imageData.thumbnail = imageInfo;
        }
    }

    public void setUrl(String url){
        if (isImageData()){
            if (imageData != null){
                imageData.url = url;
            }
        }
        else if (isAudioData()){
            if (audioData != null){
                audioData.url = url;
            }
        }
    }
}
