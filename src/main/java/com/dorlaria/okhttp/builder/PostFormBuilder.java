/*
 * Collects form fields and files and, in build, writes them as parts of one multipart/form-data
 * body, fields before files. The request goes to RequestCall with upload reporting on, so progress
 * of the body write reaches the callback.
 */
package com.dorlaria.okhttp.builder;

import com.dorlaria.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds a multipart/form-data POST of form fields and files.
 */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    private Map<String, String> params;
    /**
     * Starts empty so addFile can append at once; params, by contrast, is replaced as a whole by
     * each params call.
     */
    private List<FileInput> files = new ArrayList<FileInput>();

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // At least one field or file is needed, since MultipartBody.Builder.build throws when no
        // part was added.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        for (FileInput input : files) {
            // The type comes from the filename, not the file's bytes; a name with no known
            // extension gets application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(input.filename);
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            body.addFormDataPart(input.name, input.filename, RequestBody.create(mediaType, input.file));
        }
        return new RequestCall(newRequestBuilder().post(body.build()).build(), true);
    }

    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
