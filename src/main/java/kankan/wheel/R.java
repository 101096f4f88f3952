package kankan.wheel;

public final class R {
	/**
	 * attrs.xml 中 <declare-styleable> 的值
	 */
    public static final class attr {
    	public static final int myType = 0x7f010027; // 自定义属性
        // attrs.xml 中 <declare-styleable name="WheelView">
        public static final int style = 0x7f010026;
    }
   /**
    * color.xml 的值
    */
    public static final class color {
    	public static final int badge_list_header_color=0x7f0a0033;
    	public static final int badge_list_item_color=0x7f0a0030;
        public static final int badge_list_item_desc_text_color=0x7f0a0032;
        public static final int badge_list_item_title_text_color=0x7f0a0031;
        public static final int badge_popup_btn_text_color=0x7f0a0034;
        public static final int black=0x7f0a0023;
        public static final int char_nutrition_bar_canxi=0x7f0a001a;
        public static final int char_nutrition_bar_chat_xo=0x7f0a001b;
        public static final int char_nutrition_bar_sat=0x7f0a001d;
        public static final int char_nutrition_bar_vitamin_b1=0x7f0a0019;
        public static final int char_nutrition_bar_vitamin_c=0x7f0a001c;
        public static final int child_page_list_item_text=0x7f0a0018;
        public static final int child_page_list_item_title_text=0x7f0a0017;
        public static final int drak_blue=0x7f0a0024;
        public static final int drak_green=0x7f0a0026;
        public static final int drak_orgrin=0x7f0a0025;
        public static final int drak_pink=0x7f0a0027;
        public static final int et_login_text_color=0x7f0a002f;
        public static final int gray=0x7f0a0029;
        public static final int gray_2=0x7f0a002a;
        public static final int gray_light=0x7f0a002b;
        public static final int green=0x7f0a0020;
        public static final int green_light=0x7f0a0021;
        public static final int green_light_2=0x7f0a0022;
        public static final int menu_list_header_item_background=0x7f0a001e;
        public static final int menu_list_header_item_background_focus=0x7f0a001f;
        public static final int red=0x7f0a0028;
        public static final int transparent=0x7f0a002e;
        public static final int tv_summary_acitivties_description_color=0x7f0a0035;
        public static final int white=0x7f0a002c;
        public static final int yellow=0x7f0a002d;
    }
    /**
     * drawable 资源的值
     */
    public static final class drawable {
    	public static final int bg_button_select_text=0x7f02000c;
    	public static final int wheel_bg=0x7f0200fe;
        public static final int wheel_bg_custom=0x7f0200ff;
        public static final int wheel_val=0x7f020100;
        public static final int wheel_val_custom=0x7f020101;
    }
    /**
     * attrs.xml 中 <declare-styleable> 的值
     */
    public static final class styleable {
        // 如果获取WheelView的属性值， int[0] = style, 对应attrs.xml 中的<declare-styleable name="WheelView">
        public static final int[] WheelView = {
        	 0x7f010026
        };
        // 如果获取MyCustomWidget的属性值， int[0]= myType, 对应attrs.xml中的<declare-styleable name="MyCustomWidget">
        public static final int[] MyCustomWidget = {
        	 0x7f010027
        };
        // 如果获取WheelView的style属性值， 调用TypedArray ta 获取该值
        public static final int WheelView_style = 0;
        // 如果获取MyCustomWidget的属性值，调用TypedArray ta 获取该值
        public static final int MyCustomWidget_myType = 0;
    }
}
