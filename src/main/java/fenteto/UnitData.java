package fenteto;

/**
 * What the choose-unit and choose-base sheets list. An item's name is what is shown and its code
 * is the key it is stored under (a unit name such as "km", or a base such as "HEX").
 */
public class UnitData {

    public static class Item {
        private String name;
        private String code;
        private double rate;
        private int type;
        private boolean selected;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public double getRate() {
            return rate;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
