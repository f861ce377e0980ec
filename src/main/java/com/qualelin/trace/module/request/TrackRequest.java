/*
 * Gathers the parameters of one query in snake_case fields with matching getters and setters, so
 * each bean property name equals its field name, such as start_time or page_size. Values are
 * stored and returned unchanged.
 */
package com.qualelin.trace.module.request;

public class TrackRequest {
    private long service_id = 0;
    private String entity_name;
    /**
     * start_time and end_time are kept as Strings, not numbers, and remain null until set; no
     * parsing or ordering check happens here.
     */
    private String start_time;
    private String end_time;
    /**
     * sort_type, simple_return and is_processed are ints that default to 0.
     */
    private int sort_type = 0;
    private int simple_return = 0;
    private int is_processed = 0;
    /**
     * Paging defaults to the first page with 100 items, twice the default page size of 50 in
     * Entity.
     */
    private int page_index = 1;
    private int page_size = 100;

    public String getEnd_time() {
        return end_time;
    }

    public String getEntity_name() {
        return entity_name;
    }

    public int getIs_processed() {
        return is_processed;
    }

    public int getPage_index() {
        return page_index;
    }

    public int getPage_size() {
        return page_size;
    }

    public long getService_id() {
        return service_id;
    }

    public int getSimple_return() {
        return simple_return;
    }

    public int getSort_type() {
        return sort_type;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setEntity_name(String entity_name) {
        this.entity_name = entity_name;
    }

    public void setIs_processed(int is_processed) {
        this.is_processed = is_processed;
    }

    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public void setService_id(long service_id) {
        this.service_id = service_id;
    }

    public void setSimple_return(int simple_return) {
        this.simple_return = simple_return;
    }

    public void setSort_type(int sort_type) {
        this.sort_type = sort_type;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
}
