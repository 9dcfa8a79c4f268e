package korean.translate.translator.learn.language.resources;

public final class R {

    public static final class string {
        public static final int app_name = 2131296256;

        private string() {
        }
    }

    private R() {
    }
}
